/*
 * Gson model of a JSON response that holds a status string and a list of results, each with a
 * formatted address, geometry, address components, a place id and a list of type strings. The
 * nested static classes mirror the JSON nesting one level per object, and @SerializedName binds
 * each snake_case key to its camelCase field. The class declares no accessors, so Gson fills and
 * reads the private fields by reflection.
 */
package lanvivel.commons.model.server.taymodels;

import java.util.List;
import com.google.gson.annotations.SerializedName;


public class Addres {

    @SerializedName("results")
    private List<ResultsBean> results;
    @SerializedName("status")
    private String status;

    public static class ResultsBean {

        @SerializedName("formatted_address")
        private String formattedAddress;

        @SerializedName("geometry")
        private GeometryBean geometry;
        @SerializedName("address_components")
        private List<AddressComponentsBean> addressComponents;
        @SerializedName("place_id")
        private String placeId;
        @SerializedName("types")
        private List<String> types;



        /**
         * Holds the viewport box, the single point location and the location_type string for one
         * result.
         */
        public static class GeometryBean {

            @SerializedName("viewport")
            private ViewportBean viewport;
            @SerializedName("location")
            private LocationBean location;
            @SerializedName("location_type")
            private String locationType;

            /**
             * Bounding box given as two corner points; SouthwestBean and NortheastBean have the
             * same lng/lat shape.
             */
            public static class ViewportBean {

                @SerializedName("southwest")
                private SouthwestBean southwest;
                @SerializedName("northeast")
                private NortheastBean northeast;

                public static class SouthwestBean {

                    @SerializedName("lng")
                    private double lng;
                    @SerializedName("lat")
                    private double lat;

                }

                public static class NortheastBean {

                    @SerializedName("lng")
                    private double lng;
                    @SerializedName("lat")
                    private double lat;

                }
            }

            public static class LocationBean {

                /**
                 * The coordinates are primitive doubles, so a missing key leaves 0.0 rather than
                 * null.
                 */
                @SerializedName("lng")
                private double lng;
                @SerializedName("lat")
                private double lat;

            }
        }

        public static class AddressComponentsBean {

            @SerializedName("long_name")
            private String longName;
            @SerializedName("short_name")
            private String shortName;
            @SerializedName("types")
            private List<String> types;

        }
    }
}
