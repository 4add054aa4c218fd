package com.j256.ormlite;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int third_OrmLite_Android_app_name = 2131756481;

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
