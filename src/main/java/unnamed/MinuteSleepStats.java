/*
 * Classifies exactly 60 one-minute codes (0 awake, 1 light, 2 deep, anything else other) in one
 * pass. It counts each kind and records where light, deep and awake minutes begin, end and switch.
 * Positions are minute indexes 0 to 59, with -1 meaning the pattern never occurs.
 */
package unnamed;

public class MinuteSleepStats {
    private byte[] data;
    private int deepCount = 0;
    private int lightCount = 0;
    private int awakeCount = 0;
    private int otherCount = 0;
    private int transitionToLight = -1;
    private int transitionToDeep = -1;
    private int lightEnd = -1;
    private int deepEnd = -1;
    private int lastLightIndex = -1;
    private int firstLightIndex = -1;
    private int firstAwakeIndex = -1;


    /**
     * Any length other than 60 throws, so every instance covers a full hour.
     */
    public MinuteSleepStats(byte[] data) throws Exception {
        if (data.length != 60) {
            throw new Exception("Not enough data");
        }
        this.data = data;
        parse();
    }

    private void parse() {
        for (int i = 0; i < 60; i++) {
            if (data[i] == 0x00) {
                awakeCount++;
            } else if (data[i] == 0x02) {
                deepCount++;
            } else if (data[i] == 0x01) {
                lightCount++;
                lastLightIndex = i;
            } else {
                // Other codes, such as -1 bytes, add to otherCount only and never set a position.
                otherCount++;
            }


            if (firstLightIndex == -1 && data[i] == 0x01) {
                firstLightIndex = i;
            }
            if (firstAwakeIndex == -1 && data[i] == 0x00) {
                firstAwakeIndex = i;
            }
            // Records the first minute that is awake right after a light minute; e.g. 0,0,1,1,0
            // gives lightEnd 4.
            if (lightEnd == -1 && i > 0 && data[i - 1] == 0x01 && data[i] == 0x00) {
                lightEnd = i;
            }

            if (deepEnd == -1 && i > 0 && data[i - 1] == 0x02 && data[i] == 0x00) {
                deepEnd = i;
            }

            // Unlike the end markers, these overwrite on each match and keep the last
            // awake-to-light or awake-to-deep switch; e.g. 0,1,1,0,1 gives transitionToLight 4.
            if (i < 59 && data[i] == 0x00 && data[i + 1] == 0x01) {
                transitionToLight = i + 1;
            }

            if (i < 59 && data[i] == 0x00 && data[i + 1] == 0x02) {
                transitionToDeep = i + 1;
            }
        }
    }

    public int getLightCount() {
        return lightCount;
    }

    public int getAwakeCount() {
        return awakeCount;
    }

    public int getTransitionToLight() {
        return transitionToLight;
    }

    public int getTransitionToDeep() {
        return transitionToDeep;
    }

    public int getLightEnd() {
        return lightEnd;
    }

    public int getDeepEnd() {
        return deepEnd;
    }

    public int getFirstLightIndex() {
        return firstLightIndex;
    }

    public int getFirstAwakeIndex() {
        return firstAwakeIndex;
    }

    public int getLastLightIndex() {
        return lastLightIndex;
    }

}
