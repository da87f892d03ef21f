package me.belvotor.app;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int wtfacts_text_color=0x7f060000;
    }
    public static final class drawable {
        public static final int beginning=0x7f020000;
        public static final int content=0x7f020001;
        public static final int exit=0x7f020002;
        public static final int facts=0x7f020003;
        public static final int facts_=0x7f020004;
        public static final int footer=0x7f020005;
        public static final int free=0x7f020006;
        public static final int header=0x7f020007;
        public static final int home1=0x7f020008;
        public static final int home2=0x7f020009;
        public static final int home_selector=0x7f02000a;
        public static final int jump=0x7f02000b;
        public static final int jump_selector=0x7f02000c;
        public static final int left=0x7f02000d;
        public static final int random=0x7f02000e;
        public static final int random_selector=0x7f02000f;
        public static final int rate=0x7f020010;
        public static final int rate_selector=0x7f020011;
        public static final int right=0x7f020012;
        public static final int start_selector=0x7f020013;
        public static final int today=0x7f020014;
        public static final int today_selector=0x7f020015;
    }
    public static final class id {
        public static final int adView2=0x7f080007;
        public static final int button3=0x7f08000c;
        public static final int imageViewFooter=0x7f080008;
        public static final int imageViewHome=0x7f080000;
        public static final int imageViewLeft=0x7f080004;
        public static final int imageViewRandom=0x7f080005;
        public static final int imageViewRight=0x7f080006;
        public static final int progressBarCenter=0x7f080003;
        public static final int tableRow1=0x7f08000f;
        public static final int tableRow2=0x7f080011;
        public static final int tableRow3=0x7f080012;
        public static final int textViewAlert=0x7f08000e;
        public static final int textViewButtonQuit=0x7f08000d;
        public static final int textViewButtonRandom=0x7f08000b;
        public static final int textViewButtonStart=0x7f08000a;
        public static final int textViewButtonToday=0x7f080009;
        public static final int textViewFact=0x7f080002;
        public static final int textViewPaging=0x7f080001;
        public static final int thumb1=0x7f080010;
    }
    public static final class layout {
        public static final int facts=0x7f030000;
        public static final int main=0x7f030001;
        public static final int wtfact=0x7f030002;
    }
    public static final class raw {
        public static final int click=0x7f040000;
    }
    public static final class string {
        public static final int app_name=0x7f050001;
        public static final int hello=0x7f050000;
    }
    public static final class style {
        public static final int ButtonText=0x7f070000;
    }
}
