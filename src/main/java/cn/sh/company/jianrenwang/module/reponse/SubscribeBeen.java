package cn.sh.company.jianrenwang.module.reponse;

import java.util.List;

public class SubscribeBeen {
    private List<TourismBean> tourism;

    public List<TourismBean> getTourism() {
        return tourism;
    }

    public static class TourismBean {
        private int id;
        private String startTime;
        private String endTime;
        private String destination;

        public int getId() {
            return id;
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
    }
}
