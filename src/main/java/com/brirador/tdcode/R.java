package com.brirador.tdcode;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int colorPrimary=0x7f040000;
    }
    public static final class drawable {
        public static final int ic_tdcode=0x7f020000;
    }
    public static final class id {
        public static final int About=0x7f08002a;
        public static final int allInit=0x7f080029;
        public static final int bAdd=0x7f08000b;
        public static final int bEditText=0x7f08000c;
        public static final int bMinus=0x7f080009;
        public static final int bSeekBar=0x7f08000a;
        public static final int backChoose=0x7f080013;
        public static final int backImage=0x7f080011;
        public static final int backRgb=0x7f080012;
        public static final int bordChoose=0x7f080024;
        public static final int bordImage=0x7f080022;
        public static final int bordRgb=0x7f080023;
        public static final int gAdd=0x7f080007;
        public static final int gEditText=0x7f080008;
        public static final int gMinus=0x7f080005;
        public static final int gSeekBar=0x7f080006;
        public static final int gradChoose=0x7f080019;
        public static final int gradImage=0x7f080017;
        public static final int gradRgb=0x7f080018;
        public static final int margAdd=0x7f080020;
        public static final int margMinus=0x7f08001e;
        public static final int margSeekBar=0x7f08001f;
        public static final int margSize=0x7f080021;
        public static final int pointChoose=0x7f080027;
        public static final int pointImage=0x7f080025;
        public static final int pointRgb=0x7f080026;
        public static final int preView=0x7f08000e;
        public static final int prosChoose=0x7f080016;
        public static final int prosImage=0x7f080014;
        public static final int prosRgb=0x7f080015;
        public static final int rAdd=0x7f080003;
        public static final int rEditText=0x7f080004;
        public static final int rMinus=0x7f080001;
        public static final int rSeekBar=0x7f080002;
        public static final int rgbImage=0x7f080000;
        public static final int rgbText=0x7f08000d;
        public static final int tdAdd=0x7f08001c;
        public static final int tdClear=0x7f080010;
        public static final int tdMade=0x7f080028;
        public static final int tdMinus=0x7f08001a;
        public static final int tdSeekBar=0x7f08001b;
        public static final int tdSize=0x7f08001d;
        public static final int tdText=0x7f08000f;
    }
    public static final class layout {
        public static final int dialog=0x7f030000;
        public static final int loading=0x7f030001;
        public static final int main=0x7f030002;
    }
    public static final class menu {
        public static final int menu=0x7f070000;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
    }
    public static final class style {
        public static final int AppTheme=0x7f060000;
    }
}
