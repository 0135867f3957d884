package seltator.hayr.model;

/**
 * Gson model of the trip history reply.
 */
public class TripHistoryInfo {

    /**
     * One trip of "results". Numbers arrive as their JSON text.
     */
    public static class Results {
        private String id;
        private String amount;
        private String reservation_time;
        private String start_time;
        private String cancellation_time;
        private String durations;

        public String getId() {
            return id;
        }

        public String getAmount() {
            return amount;
        }

        public String getReservation_time() {
            return reservation_time;
        }

        public String getStart_time() {
            return start_time;
        }

        public String getCancellation_time() {
            return cancellation_time;
        }

        public String getDurations() {
            return durations;
        }
    }
}
