package security.applock.fingerprint.protector;

/**
 * Constants only. Java inlines static final primitives and strings into the classes that use them,
 * so after changing a value every user must be recompiled.
 */
public final class MyConstants {

	public static final class Config {
		public static final class Test {

			/**
			 * These flags are compile-time false, so code guarded by them is dropped when
			 * compiled; flipping one requires a rebuild.
			 */
			public static final boolean isBgiTestOn = false;

			public static final boolean isLogOn = false;
			public static final boolean isTest = false;
			public static final boolean isABTestForce_A = false;
			public static final boolean isABTestForce_B = false;
			public static final boolean isABTestForce_C = false;

			public static final boolean isWTFOk = false;
		}
	}

	public static final class AppConfig {
		public static final int MaxNativeAdsManagerLoadOneTime = 5;
	}

	public static final class FB_Configs {

		public static final class LockScreen {
			public static final String ecpm="";
			public static final String fillrate="";
			public static final String cacheFileName = "fbad_LockScreen";
		}

		public static final class Charging {
			public static final String ecpm = "YOUR_FB_CHARGING_ECPM_PLACEMENT_ID";
			public static final String fillRate = "YOUR_FB_CHARGING_FILLRATE_PLACEMENT_ID";
		}

		public static final class NotifyBoost {

			/**
			 * Notification ids must differ. Android replaces a shown notification that has the
			 * same id, so 1 and 2 keep both visible.
			 */
			public static final int notifyId = 1;

			public static final String ecpm = "YOUR_FB_NOTIFY_BOOST_ECPM_PLACEMENT_ID";
			public static final String fillRate = "YOUR_FB_NOTIFY_BOOST_FILLRATE_PLACEMENT_ID";

			public static final String cacheFileName = "fbad_NotifyBoost";
		}

		public static final class Notify {

			public static final int notifyId = 2;

			public static final String ecpm = "YOUR_FB_NOTIFY_ECPM_PLACEMENT_ID";

			public static final String fillRate = "YOUR_FB_NOTIFY_FILLRATE_PLACEMENT_ID";

			public static final String cacheFileName = "fbad_Notify";
		}

		public static final class Interstial {
			public static final String ecpm = "YOUR_FB_INTERSTITIAL_ECPM_PLACEMENT_ID";
			public static final String fillrate = "YOUR_FB_INTERSTITIAL_FILLRATE_PLACEMENT_ID";

			public static final String cacheFileName = "iad_cache";
		}

	}

	public static final class UmEvent {

		public static final class Service {
			public static final class LockScreen {
				public static final String onReceive = "Service_LockScreen_onReceive";
			}
		}

		public static final class Receiver {
			public static final class BoostReceiver {
				public static final String onReceive = "BoostReceiver_onReceive";
			}

			public static final class LockScreenReceiver {
				public static final String onReceive = "LockScreenReceiver_onReceive";
			}

			public static final class PowerReceiver {
				public static final String onReceive = "PowerReceiver_onReceive";
			}
		}
	}

	public static final class UmengConfig {

		public static final class AppConfig {

			/**
			 * The string values serve as keys and are kept verbatim, including the spelling of
			 * push_ad_deley. Editing a value changes the key it looks up.
			 */
			public static final String io_ad_b = "io_ad_b";

			public static final String io_ad_p = "io_ad_p";

			public static final String io_ad_pr = "io_ad_pr";
			public static final String is_myserver_open = "is_myserver_open";
			public static final String root = "config";
			//notify
			public static final String push_ad_deley = "push_ad_deley";
			public static final String push_ad_interval = "push_ad_interval";
			//boost notify
			public static final String push_boost_delay = "push_boost_delay";
			public static final String push_boost_interval = "push_boost_interval";

			public static final String lock_after_launch = "lock_after_launch";

			public static final String lock_remove_ads_term = "lock_remove_ads_term";

			public static final class LockAppAd {
				/**
				 * LockAppAd keys sit under root "lockApp", separate from the "config" root above.
				 */
				public static final String root = "lockApp";
				public static final String isOpen = "isOpen";
				public static final String showRate = "showRate";
			}
		}
	}

	public static final class BatteryLocker {

		public static final class StatusType {

			/**
			 * The charge states are the distinct values 0 to 3; a new state needs a value not
			 * already used.
			 */
			public static final int no_charge = 0;
			public static final int fast_charge = 1;
			public static final int full_charge = 2;
			public static final int trickle_charge = 3;
		}

		public static final class ReceiverExtra {
			public static final String powerConnect = "power_connect";
		}

		public static final class HanlderMsg {

			public static final class Status {
				/**
				 * BatterScreen reuses codes 1 and 2, so one handler cannot tell these two sets
				 * apart by value.
				 */
				public static final int isPowerConnected = 1;
				public static final int notPowerConnected = 2;
			}

			public static final class BatterScreen {

				public static final int updateDate = 1;

				/**
				 * The battery status codes run from 2 to 6 after updateDate; no code in this class
				 * uses 7.
				 */
				public static final int BATTERY_STATUS_CHARGING = 2;
				public static final int BATTERY_STATUS_DISCHARGING = 3;
				public static final int BATTERY_STATUS_NOT_CHARGING = 4;
				public static final int BATTERY_STATUS_FULL = 5;
				public static final int BATTERY_STATUS_UNKNOWN = 6;

				public static final int cacheImageDownloadFinished = 8;

				public static final int fbAdLoadFinished = 9;

				public static final int removeAds = 10;

				public static final int admobAdLoadFinished = 11;

			}
		}

		public static final class Action {
			/**
			 * An intent must carry this exact action string to match a filter that listens for it.
			 */
			public static final String startservice = "com.common.sdk.startservice";
		}

		public static final class Setting {
			public final static String disableLocker = "disableLocker";

			public final static String removeAds = "removeAds";
		}
	}
}
