package com.evvivan.photoview;

public final class R {
    private R() {
    }

    public static final class layout {
        public static final int activity_main = 2131492933;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131755103;
        public static final int hello_world = 2131755560;

        private string() {
        }
    }

    public static final class style {
        public static final int AppBaseTheme = 2131820566;
        public static final int AppTheme = 2131820567;

        private style() {
        }
    }

    public static final class drawable {
        public static final int ic_launcher = 2131230969;

        private drawable() {
        }
    }
}
