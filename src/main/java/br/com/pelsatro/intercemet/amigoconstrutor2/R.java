package br.com.pelsatro.intercemet.amigoconstrutor2;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f040000;
        public static final int activity_vertical_margin=0x7f040001;
    }
    public static final class drawable {
        public static final int logo=0x7f020000;
    }
    public static final class id {
        public static final int action_about=0x7f080005;
        public static final int action_exit=0x7f080006;
        public static final int action_home=0x7f080004;
        public static final int dialogSettingsButtonCancelar=0x7f080003;
        public static final int dialogSettingsButtonOK=0x7f080002;
        public static final int dialogSettingsMsg=0x7f080001;
        public static final int webView1=0x7f080000;
    }
    public static final class layout {
        public static final int activity_amigo_construtor=0x7f030000;
        public static final int dialog_settings=0x7f030001;
    }
    public static final class menu {
        public static final int amigo_construtor=0x7f070000;
    }
    public static final class string {
        public static final int action_about=0x7f050004;
        public static final int action_exit=0x7f050005;
        public static final int action_extras=0x7f050002;
        public static final int action_home=0x7f050001;
        public static final int action_settings=0x7f050003;
        public static final int app_name=0x7f050000;
        public static final int dialog_exit_msg=0x7f05000b;
        public static final int dialog_exit_title=0x7f05000a;
        public static final int dialog_no=0x7f05000d;
        public static final int dialog_settings_cancel=0x7f050009;
        public static final int dialog_settings_msg=0x7f050007;
        public static final int dialog_settings_ok=0x7f050008;
        public static final int dialog_settings_title=0x7f050006;
        public static final int dialog_yes=0x7f05000c;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
    }
}
