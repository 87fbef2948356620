package cn.sh.company.jianrenwang.module.reponse;

public class NavigationBeen {
    private String title;
    private String iconPath;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getIconPath() {
        return iconPath;
    }

    public String getUrl() {
        return url;
    }
}
