/*
 * Picks a list element at random, with probability proportional to a weight the caller supplies,
 * using one lazily created Random seeded from the clock.
 */
package com.solrolix.crosspromotion.util;

import java.util.List;
import java.util.Random;

public class RandUtil<T>
{
	private static Random _random;
	
	public static Random getRandom()
	{
		if(_random == null)
		{
			_random = new Random();
			_random.setSeed(System.currentTimeMillis());
		}
		
		return _random;
	}
	
	
	public interface GetWeight<T> 
	{
		public int getWeight(T p);
	}

	public T random(List<T> source, GetWeight<T> weightFunc) 
	{
		
		assert(source.size() != 0);
		int size = source.size();
		int[] weights = new int[size];
		
		// weights holds running totals. For weights 1 and 3 it holds 1 and 4, so a draw of 0 picks
		// the first element and a draw of 1 to 3 picks the second.
		int sum = 0, index = 0;
		for (T s : source) 
		{
			sum += weightFunc.getWeight(s);
			weights[index++] = sum;
		}
		
		assert(sum != 0);
		
		// nextInt throws IllegalArgumentException when the total weight is not positive, even with
		// asserts disabled.
		int r = getRandom().nextInt(sum);
		for (int i = 0; i < size; ++i) 
		{
			if (r < weights[i]) 
				return source.get(i);
		}

		return source.get(0);
	}
}
