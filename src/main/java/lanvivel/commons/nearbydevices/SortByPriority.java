package lanvivel.commons.nearbydevices;

import java.util.Comparator;

import unnamed.NearbyDataModel;

/**
 * Orders nearby devices by their priority, highest first. A priority that is missing or not a
 * number counts as the lowest.
 */
public class SortByPriority implements Comparator<NearbyDataModel.NearbyDevice> {

    @Override
    public int compare(NearbyDataModel.NearbyDevice first, NearbyDataModel.NearbyDevice second) {
        return Integer.compare(priorityOf(second), priorityOf(first));
    }

    private static int priorityOf(NearbyDataModel.NearbyDevice device) {
        try {
            return Integer.parseInt(device.getUserDetails().getPriority().trim());
        } catch (RuntimeException e) {
            return Integer.MIN_VALUE;
        }
    }
}
