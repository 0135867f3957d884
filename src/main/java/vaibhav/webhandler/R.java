package vaibhav.webhandler;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131689507;
    }

    public static final class layout {
        private layout() {
        }

        public static final int update_dialoge = 2131427505;
    }

    public static final class id {
        private id() {
        }

        public static final int button_cancel = 2131230803;
        public static final int button_okay = 2131230813;
        public static final int login_dialog = 2131231109;
        public static final int textView65 = 2131231301;
    }

    public static final class color {
        private color() {
        }

        public static final int colorAccent = 2131034162;
        public static final int colorPrimary = 2131034163;
        public static final int colorPrimaryDark = 2131034164;
    }
}
