package braremex.sageras.b;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Ads response
 */
public class AdsResponse {
     /**
      * Matches a top-level object {"ads": [...]}; each entry parses into an AdsResponse.
      */
     public static class Payload {
          @SerializedName("ads")
          public List<AdsResponse> ads;
     }
}
