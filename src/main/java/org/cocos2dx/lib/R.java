package org.cocos2dx.lib;

public final class R {
	private R() {}

	public static final class string {
		private string() {}

		public final static int done = 0x7f1200c2;
		public final static int go = 0x7f120119;
		public final static int next = 0x7f120191;
		public final static int search = 0x7f1201b3;
		public final static int send = 0x7f1201b6;
	}
}
