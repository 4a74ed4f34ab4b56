package lanvivel.commons.model.server.taymodels;

import java.util.List;

import unnamed.JsonKey;

public class Addres {

    @JsonKey(name = "results")
    private List<ResultsBean> results;
    @JsonKey(name = "status")
    private String status;

    public static class ResultsBean {

        @JsonKey(name = "formatted_address")
        private String formattedAddress;

        @JsonKey(name = "geometry")
        private GeometryBean geometry;
        @JsonKey(name = "address_components")
        private List<AddressComponentsBean> addressComponents;
        @JsonKey(name = "place_id")
        private String placeId;
        @JsonKey(name = "types")
        private List<String> types;



        public static class GeometryBean {

            @JsonKey(name = "viewport")
            private ViewportBean viewport;
            @JsonKey(name = "location")
            private LocationBean location;
            @JsonKey(name = "location_type")
            private String locationType;

            public static class ViewportBean {

                @JsonKey(name = "southwest")
                private SouthwestBean southwest;
                @JsonKey(name = "northeast")
                private NortheastBean northeast;

                /**
                 * Southwest and northeast share one shape but are separate types, so a change to
                 * one must be mirrored in the other.
                 */
                public static class SouthwestBean {

                    /**
                     * Primitive doubles cannot be null: an absent coordinate stays 0.0 unless set,
                     * and looks the same as a real 0.0.
                     */
                    @JsonKey(name = "lng")
                    private double lng;
                    @JsonKey(name = "lat")
                    private double lat;

                }

                public static class NortheastBean {

                    @JsonKey(name = "lng")
                    private double lng;
                    @JsonKey(name = "lat")
                    private double lat;

                }
            }

            public static class LocationBean {

                @JsonKey(name = "lng")
                private double lng;
                @JsonKey(name = "lat")
                private double lat;

            }
        }

        public static class AddressComponentsBean {

            @JsonKey(name = "long_name")
            private String longName;
            @JsonKey(name = "short_name")
            private String shortName;
            @JsonKey(name = "types")
            private List<String> types;

        }
    }
}
