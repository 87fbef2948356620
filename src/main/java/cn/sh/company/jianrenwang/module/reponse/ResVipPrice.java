package cn.sh.company.jianrenwang.module.reponse;

public class ResVipPrice {
    private int id;
    private String price;
    private String title;

    public int getId() {
        return id;
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }
}
