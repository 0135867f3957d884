package seltator.hayr.model;

/**
 * Gson model of the active promo codes reply.
 */
public class OfferCouponInfo {

    /**
     * One promo code of "results".
     */
    public static class ResultsBean {
        private String title;
        private String code;
        private String description;

        public String getTitle() {
            return title;
        }

        public String getCode() {
            return code;
        }

        public String getDescription() {
            return description;
        }
    }
}
