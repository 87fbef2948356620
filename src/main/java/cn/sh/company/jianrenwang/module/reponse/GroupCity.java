package cn.sh.company.jianrenwang.module.reponse;

public class GroupCity {
    private String name;
    private String introduction;
    private String headerImage;

    public String getName() {
        return name;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getHeaderImage() {
        return headerImage;
    }
}
