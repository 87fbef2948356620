package cn.sh.company.jianrenwang.module.reponse;

public class JianTourismBeen {
    private int id;
    private int cId;
    private int type;
    private String headerImage;
    private String nickname;
    private int sex;
    private int isVerified;
    private String content;
    private String distance;
    private String startTime;
    private String endTime;
    private String destination;
    private String location;
    private String imageList;
    private String createTime;
    private int watch;
    private int star;
    private int isStar;
    private int isTop;

    public int getId() {
        return id;
    }

    public int getCId() {
        return cId;
    }

    public int getType() {
        return type;
    }

    public String getHeaderImage() {
        return headerImage;
    }

    public String getNickname() {
        return nickname;
    }

    public int getSex() {
        return sex;
    }

    public int getIsVerified() {
        return isVerified;
    }

    public String getContent() {
        return content;
    }

    public String getDistance() {
        return distance;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getDestination() {
        return destination;
    }

    public String getLocation() {
        return location;
    }

    public String getImageList() {
        return imageList;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getWatch() {
        return watch;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public int getIsStar() {
        return isStar;
    }

    public void setIsStar(int isStar) {
        this.isStar = isStar;
    }

    public int getIsTop() {
        return isTop;
    }
}
