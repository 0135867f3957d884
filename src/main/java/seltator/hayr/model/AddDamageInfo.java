package seltator.hayr.model;

import java.io.Serializable;

/**
 * Gson model of the damage images reply.
 */
public class AddDamageInfo {

    /**
     * One damage image of "results"; serializable so the gallery dialog can take a list.
     */
    public static class ResultsCard implements Serializable {
        private String image;

        public String getImage() {
            return image;
        }
    }
}
