package io.jssh.app;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}
        public static int ic_disc = 0x7f040006;
        public static int ic_launcher = 0x7f040007;
        public static int ic_ring = 0x7f040008;
    }

    public static final class string {
        private string() {}
        public static int app_name = 0x7f080001;
        public static int notif_channel = 0x7f080051;
    }

    public static final class xml {
        private xml() {}
        public static int file_paths = 0x7f0b0000;
    }
}
