package cn.sh.company.jianrenwang.module.reponse;

public class CustomerImages {
    private int id;
    private String imagePath;
    private int type;

    public int getId() {
        return id;
    }

    public String getImagePath() {
        return imagePath;
    }

    public int getType() {
        return type;
    }
}
