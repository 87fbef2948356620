package cn.sh.company.jianrenwang.module.reponse;

public class SplashBeen {
    private String imagePath;
    private int type;
    private String param;
    private String title;
    private String url;

    public String getImagePath() {
        return imagePath;
    }

    public int getType() {
        return type;
    }

    public String getParam() {
        return param;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
