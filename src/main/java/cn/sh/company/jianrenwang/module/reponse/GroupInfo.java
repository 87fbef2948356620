package cn.sh.company.jianrenwang.module.reponse;

public class GroupInfo {
    private String groupNo;
    private String introduction;
    private int member;
    private int maxMember;

    public String getGroupNo() {
        return groupNo;
    }

    public String getIntroduction() {
        return introduction;
    }

    public int getMember() {
        return member;
    }

    public int getMaxMember() {
        return maxMember;
    }
}
