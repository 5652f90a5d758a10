package com.cl.def.gp.yangtuo;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int animation=0x7f020000;
        public static final int choice=0x7f020001;
        public static final int config=0x7f020002;
        public static final int css=0x7f020003;
        public static final int flyer=0x7f020004;
        public static final int gamedata=0x7f020005;
        public static final int icon=0x7f020006;
        public static final int keyarray=0x7f020007;
        public static final int map=0x7f020008;
        public static final int push_notification_icon=0x7f020009;
        public static final int questvar=0x7f02000a;
        public static final int res=0x7f02000b;
        public static final int scenes=0x7f02000c;
        public static final int script=0x7f02000d;
        public static final int string=0x7f02000e;
        public static final int uiform=0x7f02000f;
        public static final int uiform_1=0x7f020010;
        public static final int uires=0x7f020011;
        public static final int uires_1=0x7f020012;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class raw {
        public static final int bt=0x7f040000;
        public static final int enemy0=0x7f040001;
        public static final int enemy1=0x7f040002;
        public static final int enemy2=0x7f040003;
        public static final int enemy3=0x7f040004;
        public static final int enemy4=0x7f040005;
        public static final int enemy5=0x7f040006;
        public static final int enemy6=0x7f040007;
        public static final int enemy7=0x7f040008;
        public static final int fail=0x7f040009;
        public static final int gamebg0=0x7f04000a;
        public static final int gamebg1=0x7f04000b;
        public static final int gamebg2=0x7f04000c;
        public static final int haixiao=0x7f04000d;
        public static final int levelbg=0x7f04000e;
        public static final int menubg=0x7f04000f;
        public static final int noable=0x7f040010;
        public static final int shanbeng=0x7f040011;
        public static final int shandian=0x7f040012;
        public static final int up=0x7f040013;
        public static final int win=0x7f040014;
        public static final int yu=0x7f040015;
    }
    public static final class string {
        public static final int app_name=0x7f050001;
        public static final int hello=0x7f050000;
    }
}
