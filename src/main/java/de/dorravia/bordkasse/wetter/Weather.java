/*
 * Holds one weather report as a set of mutable inner holder objects (condition, temperature, wind,
 * rain, snow, clouds) plus a location and raw icon bytes. The constructor fills every holder
 * field, so only iconData starts out null. The inner classes are non-static, so each instance is
 * tied to its Weather: Wind reads the enclosing temperature's unit to decide which unit its stored
 * speed is in. CurrentCondition turns its timestamp into date and time strings through static
 * formatters shared by all instances. Display strings combine the GlobalParam decimal formats with
 * a unit suffix.
 */
package de.dorravia.bordkasse.wetter;

import de.dorravia.bordkasse.GlobalParam;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Weather {

	/**
	 * Text fields read "N/A" until they are set; strDate and strTime change only through setDt,
	 * never on their own.
	 */
	public class CurrentCondition {
		private int weatherId;
		private String strDate = "N/A";
		private String strTime = "N/A";
		private String condition = "N/A";
		private String descr = "N/A";
		private String icon = "N/A";
		private long dt;
		private int pressure;
		private int humidity;

		public int getWeatherId() {
			return weatherId;
		}

		public void setWeatherId(int weatherId) {
			this.weatherId = weatherId;
		}

		public String getCondition() {
			return condition;
		}

		public void setCondition(String condition) {
			this.condition = condition;
		}

		public String getDescr() {
			return descr;
		}

		public void setDescr(String descr) {
			this.descr = descr;
		}

		public String getIcon() {
			return icon;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}

		public int getPressure() {
			return pressure;
		}

		public String getPressureStr() {
			return pressure + " hPa";
		}

		public void setPressure(int pressure) {
			this.pressure = pressure;
		}

		public int getHumidity() {
			return humidity;
		}

		public String getHumidityStr() {
			return humidity + "%";
		}

		public void setHumidity(int humidity) {
			this.humidity = humidity;
		}

		public long getDt() {
			return dt;
		}

		// dt is given in seconds since the epoch
		public void setDt(long dt) {
			this.dt = dt;
			// The seconds are multiplied by 1000 because Date takes milliseconds, so dt 1,000,000
			// becomes 1,000,000,000 ms. Both strings are produced from the same instant so they
			// stay consistent with each other.
			strDate = DATE_FORMAT.format(new Date(dt * 1000L));
			strTime = HOUR_FORMAT.format(new Date(dt * 1000L));
		}

		public String getStrDate() {
			return strDate;
		}

		public String getStrTime() {
			return strTime;
		}
	}

	/**
	 * Values are kept in whatever unit they were set in; tempEinheit only chooses the suffix
	 * appended by the string getters and performs no conversion.
	 */
	public class Temperature {
		private float temp;
		private float minTemp;
		private float maxTemp;
		private String tempEinheit = "metric"; // imperial, metric
		private String tempSymbol = " °C";

		public float getTemp() {
			return temp;
		}

		public void setTemp(float temp) {
			this.temp = temp;
		}

		public float getMinTemp() {
			return minTemp;
		}

		public void setMinTemp(float minTemp) {
			this.minTemp = minTemp;
		}

		public float getMaxTemp() {
			return maxTemp;
		}

		public void setMaxTemp(float maxTemp) {
			this.maxTemp = maxTemp;
		}

		public void setTempEinheit(String einheit) {
			this.tempEinheit = einheit;

			// Switching on a String throws a NullPointerException for null. Any string other than
			// "metric" or "imperial" selects the Kelvin suffix.
			switch (einheit) {
			case "metric":
				tempSymbol = " °C";
				break;
			case "imperial":
				tempSymbol = " °F";
				break;
			default:
				tempSymbol = " K";
				break;
			}

		}

		public String getTempEinheit() {
			return tempEinheit;
		}

		public String getTempStr() {
			// The number is formatted with the shared GlobalParam format and the symbol chosen by
			// setTempEinheit is appended, for example " °C" by default.
			return GlobalParam.DECIMAL_FORMAT_1.format(temp) + tempSymbol;
		}

		public String getTempMaxStr() {
			return GlobalParam.DECIMAL_FORMAT_1.format(maxTemp) + tempSymbol;
		}

		public String getTempMinStr() {
			return GlobalParam.DECIMAL_FORMAT_1.format(minTemp) + tempSymbol;
		}

		public String getTempSymbol() {
			return tempSymbol;
		}

		// Kelvin -> degrees Celsius
		@SuppressWarnings("unused")
		private float getGradC(float aTemp) {
			return (float) (aTemp - 273.15);
		}
	}

	/**
	 * The stored speed is read as mph when the enclosing temperature unit is "imperial" and as m/s
	 * otherwise; windEinheit only selects the display unit that getSpeedStr converts into.
	 */
	public class Wind {
		private float speed;
		private int deg;
		private int clouds;
		private String windEinheit = "metric"; // metric(m/s), metric_km(km/h), imperial(mph), node(kt)
		private String windSymbol = "m/s";

		public float getSpeed() {
			return speed;
		}

		/**
		 * Works in two steps: windEinheit is mapped to an index from 0 to 3, then the branch for
		 * the source unit converts speed and appends the matching suffix. As a side effect
		 * windSymbol is overwritten with that suffix. If temperature is null or windEinheit is not
		 * one of the four known strings, the default "0,0 m/s" is returned unchanged.
		 */
		public String getSpeedStr() {
			String speedstr = "0,0 m/s";
			int windconvert = -1;

			// This is the enclosing Weather's public field; the constructor sets it, but it can
			// later be reassigned to null.
			if (temperature != null) {
				switch (temperature.getTempEinheit()) {
				case "metric":
					switch (windEinheit) {
					case "metric":
						windconvert = 0;
						break;
					case "imperial":
						windconvert = 1;
						break;
					case "node":
						windconvert = 2;
						break;
					case "metric_km":
						windconvert = 3;
						break;
					default:
						break;
					}
					// Example with the 3.6 factor noted below: metric source, windEinheit
					// "metric_km" and speed 5 give index 3, so 5 × 3.6 = 18 and the result is 18
					// followed by " km/h".
					switch (windconvert) {
					case 0:	// m/s -> m/s
						windSymbol = " m/s";
						speedstr = GlobalParam.DECIMAL_FORMAT_1.format(speed) + windSymbol;	// m/s
						break;
					case 1: // m/s -> mph x 2,2369362920544
						windSymbol = " mph";
						speedstr = GlobalParam.DECIMAL_FORMAT_0.format(speed * GlobalParam.MPS_MPH) + windSymbol;	// mph
						break;
					case 2: // m/s -> kt (1 kt = 0,51444444444 m/s)
						windSymbol = " kt";
						speedstr = GlobalParam.DECIMAL_FORMAT_1.format(speed / GlobalParam.MPS_KT) + windSymbol;	// kt
						break;
					case 3: // m/s -> km/h x 3,6
						windSymbol = " km/h";
						speedstr = GlobalParam.DECIMAL_FORMAT_0.format(speed * GlobalParam.MPS_KMH) + windSymbol;	// km/h
						break;
					default:
						break;
					}
					break;
				// Here speed is taken as mph. Example: 10 mph with windEinheit "metric" gives
				// index 0 and 10 × 0.44704 = 4.4704 before formatting with " m/s".
				case "imperial":
					switch (windEinheit) {
					case "metric":
						windconvert = 0;
						break;
					case "imperial":
						windconvert = 1;
						break;
					case "node":
						windconvert = 2;
						break;
					case "metric_km":
						windconvert = 3;
						break;
					default:
						break;
					}
					switch (windconvert) {
					case 0: // mph -> m/s x 0,44704
						windSymbol = " m/s";
						speedstr = GlobalParam.DECIMAL_FORMAT_1.format(speed * GlobalParam.MPH_MPS) + windSymbol;	// m/s
						break;
					case 1:	// mph -> mph
						windSymbol = " mph";
						speedstr = GlobalParam.DECIMAL_FORMAT_0.format(speed) + windSymbol;	// mph
						break;
					case 2: // mph -> kt x 0,86897624190816
						windSymbol = " kt";
						speedstr = GlobalParam.DECIMAL_FORMAT_1.format(speed * GlobalParam.MPH_KT) + windSymbol;	// kt
						break;
					case 3: // mph -> km/h x 1.609344
						windSymbol = " km/h";
						speedstr = GlobalParam.DECIMAL_FORMAT_0.format(speed * GlobalParam.MPH_KMH) + windSymbol;	// km/h
						break;
					default:
						break;
					}
					break;
				// Any other temperature unit, such as the Kelvin case, treats speed as m/s just
				// like the metric branch.
				default:
					switch (windEinheit) {
					case "metric":
						windconvert = 0;
						break;
					case "imperial":
						windconvert = 1;
						break;
					case "node":
						windconvert = 2;
						break;
					case "metric_km":
						windconvert = 3;
						break;
					default:
						windconvert = -1;
						break;
					}
					switch (windconvert) {
					case 0: // m/s -> m/s
						windSymbol = " m/s";
						speedstr = GlobalParam.DECIMAL_FORMAT_1.format(speed) + windSymbol;	// m/s
						break;
					case 1:	// m/s -> mph x 2.2369362920544
						windSymbol = " mph";
						speedstr = GlobalParam.DECIMAL_FORMAT_0.format(speed * GlobalParam.MPS_MPH) + windSymbol;	// mph
						break;
					case 2: // m/s -> kt (1 kt = 0.51444444444 m/s)
						windSymbol = " kt";
						speedstr = GlobalParam.DECIMAL_FORMAT_1.format(speed / GlobalParam.MPS_KT) + windSymbol;	// kt
						break;
					case 3: // m/s -> km/h 3.6
						windSymbol = " km/h";
						speedstr = GlobalParam.DECIMAL_FORMAT_0.format(speed * GlobalParam.MPS_KMH) + windSymbol;	// km/h
						break;
					default:
						break;
					}
					break;
				}
			}
			return speedstr;
		}

		public void setSpeed(float speed) {
			this.speed = speed;
		}

		public int getDeg() {
			return deg;
		}

		public void setDeg(int deg) {
			this.deg = deg;
		}

		/**
		 * A negative direction yields "--", so -1 shows as "--" and 270 shows as "270°".
		 */
		public String getDegStr() {
			String reStr = "--";
			if (deg >= 0)
				reStr = deg + "°";
			return reStr;
		}

		public int getClouds() {
			return clouds;
		}

		public String getCloudsStr() {
			return clouds + "%";
		}

		public void setClouds(int clouds) {
			this.clouds = clouds;
		}

		/**
		 * The unit string is stored even when it is unknown and the symbol then falls back to "
		 * m/s". getSpeedStr still returns its default text for such a unit, because it maps only
		 * the four known strings.
		 */
		public void setWindEinheit(String einheit) {
			this.windEinheit = einheit;
			switch (windEinheit) {
			case "metric":
				this.windSymbol = " m/s";
				break;
			case "imperial":
				this.windSymbol = " mph";
				break;
			case "node":
				this.windSymbol = " kt";
				break;
			case "metric_km":
				this.windSymbol = " km/h";
				break;
			default:
				this.windSymbol = " m/s";
				break;
			}
		}

		public String getWindEinheit() {
			return windEinheit;
		}

	}

	/**
	 * Holds a precipitation amount that the string getter labels in mm.
	 */
	public class Rain {
		private float ammount;
		private String time = "N/A";

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}

		public float getAmmount() {
			// Rounds to one decimal through double arithmetic: 2.46 becomes 24.6, then rounds to
			// 25 and gives 2.5. The stored field keeps full precision.
			return (float) (Math.round(ammount * 10.d) / 10.d);
		}

		public String getAmmountStr() {
			return GlobalParam.DECIMAL_FORMAT_1.format(ammount) + " mm";
		}

		public void setAmmount(float ammount) {
			this.ammount = ammount;
		}
	}

	/**
	 * Same structure and rounding as Rain, kept as a separate holder for snowfall.
	 */
	public class Snow {
		private float ammount;
		private String time = "N/A";

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}

		public float getAmmount() {
			return (float) (Math.round(ammount * 10.d) / 10.d);
		}

		public void setAmmount(float ammount) {
			this.ammount = ammount;
		}

		public String getAmmountStr() {
			return GlobalParam.DECIMAL_FORMAT_1.format(ammount) + " mm";
		}
	}

	/**
	 * Stored independently of Wind.clouds; setting one does not change the other.
	 */
	public class Clouds {
		private int perc;

		public int getPerc() {
			return perc;
		}

		public void setPerc(int perc) {
			this.perc = perc;
		}
	}

	public Location location;
	public CurrentCondition currentCondition;
	public Temperature temperature;
	public Wind wind;
	public Rain rain;
	public Snow snow;
	public Clouds clouds;
	/**
	 * The constructor never assigns this, so it stays null until a caller stores the icon bytes.
	 */
	public byte[] iconData;

	/**
	 * These are static, so every Weather instance and every setDt call share the same two
	 * formatter objects. The patterns give day.month.year and 24-hour hour:minute.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy");
	private static final SimpleDateFormat HOUR_FORMAT = new SimpleDateFormat("HH:mm");

	/**
	 * Each inner object is bound to this Weather. Wind reads temperature only when getSpeedStr
	 * runs, so the order of creation does not matter.
	 */
	public Weather() {
		location = new Location();
		currentCondition = new CurrentCondition();
		temperature = new Temperature();
		wind = new Wind();
		rain = new Rain();
		snow = new Snow();
		clouds = new Clouds();
	}
}
