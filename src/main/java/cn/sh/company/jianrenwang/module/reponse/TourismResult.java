package cn.sh.company.jianrenwang.module.reponse;

public class TourismResult {
    private int id;
    private int differ;

    public int getId() {
        return id;
    }

    public int getDiffer() {
        return differ;
    }
}
