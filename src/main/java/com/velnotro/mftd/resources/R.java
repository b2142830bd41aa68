package com.velnotro.mftd.resources;

public final class R {
	private R() {}

	public static final class mipmap{
		public static final int app_icon=0x7f0c0000;
	    public static final int ic_launcher_background=0x7f0c0001;
	    public static final int ic_launcher_foreground=0x7f0c0002;

	    private mipmap() {}
	}
	
	public static final class xml{
	    public static final int filepaths=0x7f110001;

	    private xml() {}
	}
	
	public static final class drawable {
        public static final int notification_icon = 0x7f0700f9;

        private drawable() {}
    }
}
