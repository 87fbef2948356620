package cn.sh.company.jianrenwang.module.reponse;

public class LevelInfoBeen {
    private int level;
    private int validityDay;

    public int getLevel() {
        return level;
    }

    public int getValidityDay() {
        return validityDay;
    }
}
