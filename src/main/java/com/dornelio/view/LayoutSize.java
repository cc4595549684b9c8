/*
 * Rescales a rectangle laid out for one reference Screen to Screen.CURRENT_SCREEN, keeping its
 * aspect ratio. It then resolves the rectangle's position in pixels. The constructor converts the
 * given Data to the current screen once. getLeft and getTop turn the HEAD, TAIL and CENTER markers
 * into offsets against the current screen size; other values are returned as scaled offsets.
 */
package com.dornelio.view;

public class LayoutSize {

    /**
     * Negative markers that are valid only for left and top. Any other negative value falls to the
     * default branch and is returned as it is.
     */
    public static final int HEAD = -3;
    public static final int TAIL = -2;
    public static final int CENTER = -1;

    Data _currentData;

    public LayoutSize(Data standardData) {
        // Screen.CURRENT_SCREEN is read here only, so a later change of screen does not rescale an
        // existing instance.
        _currentData = new Data(Screen.CURRENT_SCREEN, standardData);
    }

    public static LayoutSize getFullSize() {
        Screen screen = Screen.CURRENT_SCREEN;
        // The source and target screens are the same, so the scale is 1. The position formula
        // computes 0/0, which gives NaN, and the int cast turns NaN into 0, keeping the origin.
        return new LayoutSize(new Data(screen, 0, 0, screen.getWidth(), screen
                .getHeight()));
    }

    public int getLeft() {
        int screenWidth = _currentData._screen.getWidth();
        int result = 0;
        switch (_currentData._left) {
        case HEAD:
            result = 0;
            break;
        case TAIL:
            // TAIL aligns to the far edge and CENTER splits the free space. On an 800-pixel-wide
            // screen with width 200, TAIL gives 600 and CENTER gives 300.
            result = screenWidth - _currentData._width;
            break;
        case CENTER:
            result = (screenWidth - _currentData._width) / 2;
            break;
        default:
            result = _currentData._left;
            break;
        }
        return result;
    }

    public int getTop() {
        int screenHeight = _currentData._screen.getHeight();
        int result = 0;
        switch (_currentData._top) {
        case HEAD:
            result = 0;
            break;
        case TAIL:
            result = screenHeight - _currentData._height;
            break;
        case CENTER:
            result = (screenHeight - _currentData._height) / 2;
            break;
        default:
            result = _currentData._top;
            break;
        }
        return result;
    }

    public int getWidth() {
        return _currentData._width;
    }

    public int getHeight() {
        return _currentData._height;
    }

    public static class Data {
        Screen _screen;

        int _left;
        int _top;
        int _width;
        int _height;

        /**
         * A parent size of -1 means "use the screen size". These are floats so that scaling keeps
         * fractions.
         */
        float _parentWidth;
        float _parentHeight;

        public Data(Screen screen, int left, int top, int width, int height,
                int parentWidth, int parentHeight) {
            _screen = screen;
            _left = left;
            _top = top;
            _width = width;
            _height = height;
            _parentHeight = parentHeight;
            _parentWidth = parentWidth;
        }

        public Data(Screen screen, int left, int top, int width, int height) {
            this(screen, left, top, width, height, -1, -1);
        }

        public Data(Screen to, Data from) {
            _screen = to;

            // Both axes use the smaller ratio. For example, 800x480 to 1280x720 gives ws 1.6 and
            // hs 1.5, so MIN is 1.5 and a width of 200 becomes 300.
            float ws = to.getWidth() * 1.0F / from._screen.getWidth();
            float hs = to.getHeight() * 1.0F / from._screen.getHeight();
            float MIN = Math.min(ws, hs);

            _width = (int) (from._width * MIN);
            _height = (int) (from._height * MIN);

            // A -1 parent size multiplied by MIN stays negative, so the screen-size fallback below
            // still applies.
            _parentWidth = from._parentWidth * MIN;
            _parentHeight = from._parentHeight * MIN;

            if (from._left < 0) {
                // for CENTER, HEAD, TAIL...
                _left = from._left;
            } else {
                // The offset keeps its share of the free space in the parent. With left 300,
                // parent 800 and width 200, the share is 300/600 = 0.5. On the 1280-pixel screen
                // with width 300, that gives 0.5 × 980 = 490.
                float pw = _parentWidth < 0 ? to.getWidth() : _parentWidth;
                float pw_f = from._parentWidth < 0 ? from._screen.getWidth()
                        : from._parentWidth;
                _left = (int) ((from._left) / (pw_f - from._width) * (pw - _width));
            }

            if (from._top < 0) {
                // for CENTER, HEAD, TAIL...
                _top = from._top;
            } else {
                float ph = _parentHeight < 0 ? to.getHeight() : _parentHeight;
                float ph_f = from._parentHeight < 0 ? from._screen.getHeight()
                        : from._parentHeight;
                // Vertical form of the same proportion. When the height equals the parent height,
                // the divisor is zero: a top of 0 gives NaN and becomes 0.
                _top = (int) ((from._top) / (ph_f - from._height) * (ph - _height));
            }

        }
    }

}
