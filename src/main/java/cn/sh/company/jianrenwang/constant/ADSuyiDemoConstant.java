package cn.sh.company.jianrenwang.constant;

public class ADSuyiDemoConstant {
    // null: the reward video may come from any platform.
    public static String REWARD_VOD_AD_ONLY_SUPPORT_PLATFORM = null;
}
