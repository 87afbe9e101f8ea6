package pl.renlenia.parkingtruck;

public final class R {
    public static final class anim {
        public static final int push_down_in=2130968576;
        public static final int push_down_out=2130968577;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int black=2131296256;
        public static final int grey=2131296259;
        public static final int transparent=2131296258;
        public static final int white=2131296257;
    }
    public static final class dimen {
        public static final int padding_large=2131165186;
        public static final int padding_medium=2131165185;
        public static final int padding_small=2131165184;
    }
    public static final class drawable {
        public static final int background=2130837504;
        public static final int backthrottle=2130837505;
        public static final int brake=2130837506;
        public static final int dialog=2130837507;
        public static final int help=2130837508;
        public static final int ic_launcher=2130837509;
        public static final int joy=2130837510;
        public static final int levels=2130837511;
        public static final int maingrap=2130837512;
        public static final int next=2130837513;
        public static final int pause=2130837514;
        public static final int pedals=2130837515;
        public static final int quit=2130837516;
        public static final int rate=2130837517;
        public static final int restart=2130837518;
        public static final int roadsign=2130837519;
        public static final int roadsign2=2130837520;
        public static final int roadsign3=2130837521;
        public static final int roadsign4=2130837522;
        public static final int seasonone=2130837523;
        public static final int sep=2130837524;
        public static final int settings=2130837525;
        public static final int sound=2130837526;
        public static final int soundbad=2130837527;
        public static final int throttle=2130837528;
        public static final int wheel=2130837529;
    }
    public static final class id {
        public static final int exitBtn=2131361804;
        public static final int game=2131361792;
        public static final int helpBtn=2131361801;
        public static final int joyRadio=2131361819;
        public static final int lastLevelBtn=2131361794;
        public static final int lastRateBtn=2131361796;
        public static final int lastRestartBtn=2131361795;
        public static final int loseLevelBtn=2131361797;
        public static final int loseRestartBtn=2131361798;
        public static final int lvlEightBtn=2131361813;
        public static final int lvlFiveBtn=2131361810;
        public static final int lvlFourBtn=2131361809;
        public static final int lvlNineBtn=2131361814;
        public static final int lvlOneBtn=2131361806;
        public static final int lvlSevenBtn=2131361812;
        public static final int lvlSixBtn=2131361811;
        public static final int lvlTenBtn=2131361815;
        public static final int lvlThreeBtn=2131361808;
        public static final int lvlTwoBtn=2131361807;
        public static final int mainLay=2131361799;
        public static final int oneLay=2131361805;
        public static final int pauseLevelBtn=2131361816;
        public static final int pauseRestartBtn=2131361817;
        public static final int pauseResumeBtn=2131361818;
        public static final int pedalsRadio=2131361820;
        public static final int playBtn=2131361800;
        public static final int rateBtn=2131361803;
        public static final int settingsBtn=2131361802;
        public static final int showTime=2131361793;
        public static final int soundBtn=2131361822;
        public static final int welcomeResumeBtn=2131361823;
        public static final int wheelRadio=2131361821;
        public static final int winLevelBtn=2131361824;
        public static final int winNextBtn=2131361826;
        public static final int winRestartBtn=2131361825;
    }
    public static final class layout {
        public static final int game=2130903040;
        public static final int help=2130903041;
        public static final int lastdialog=2130903042;
        public static final int losedialog=2130903043;
        public static final int main=2130903044;
        public static final int one=2130903045;
        public static final int pausedialog=2130903046;
        public static final int settings=2130903047;
        public static final int welcomedialog=2130903048;
        public static final int windialog=2130903049;
    }
    public static final class raw {
        public static final int glass=2131034112;
        public static final int truckstart=2131034113;
    }
    public static final class string {
        public static final int app_name=2131230720;
        public static final int backwardstring=2131230742;
        public static final int badresultstring=2131230735;
        public static final int brakestring=2131230747;
        public static final int crashstring=2131230732;
        public static final int exitstring=2131230729;
        public static final int forwardstring=2131230743;
        public static final int goodresultstring=2131230734;
        public static final int greatstring=2131230731;
        public static final int helpstring=2131230727;
        public static final int joyoperate=2131230740;
        public static final int joystring=2131230739;
        public static final int leftrightstring=2131230745;
        public static final int levelsstring=2131230724;
        public static final int messagestring=2131230730;
        public static final int nextstring=2131230726;
        public static final int pasebtnstring=2131230744;
        public static final int pausestring=2131230733;
        public static final int playstring=2131230722;
        public static final int ratestring=2131230728;
        public static final int restartstring=2131230723;
        public static final int resumestring=2131230725;
        public static final int settingsstring=2131230737;
        public static final int sliderstring=2131230741;
        public static final int soundstring=2131230736;
        public static final int steeringstring=2131230738;
        public static final int steeringwheelstring=2131230746;
        public static final int title_activity_parking_truck=2131230721;
    }
    public static final class style {
        public static final int AppTheme=2131099650;
        public static final int CustomDialogTheme=2131099648;
        public static final int DialogAnimation=2131099649;
    }
}
