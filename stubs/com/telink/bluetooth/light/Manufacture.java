package com.telink.bluetooth.light;

/**
 * Stand-in for the Telink SDK's Manufacture (outside code): the firmware update settings, the packet pace (the
 * stand-in takes 10 times that many ms per 5% of progress) and the packet size.
 */
public class Manufacture {

    private static Manufacture defaultManufacture = new Builder().build();

    public final int otaDelay;
    public final int otaSize;

    Manufacture(Builder builder) {
        this.otaDelay = builder.otaDelay;
        this.otaSize = builder.otaSize;
    }

    public static Manufacture getDefault() {
        return defaultManufacture;
    }

    public static void setDefault(Manufacture manufacture) {
        defaultManufacture = manufacture;
    }

    public static class Builder {
        private int otaDelay = 10;
        private int otaSize = 0x80;

        public Builder setOtaDelay(int otaDelay) {
            this.otaDelay = otaDelay;
            return this;
        }

        public Builder setOtaSize(int otaSize) {
            this.otaSize = otaSize;
            return this;
        }

        public Manufacture build() {
            return new Manufacture(this);
        }
    }
}
