/*
 * Pairs a male and a female profile Item, each holding a Bazi of four strings plus zodiac and life
 * text, all as plain serializable holders with toString dumps.
 */
package oms.mmc.app.almanac.ui.zeri.bean;

import java.io.Serializable;

public class ResultProfile implements Serializable {
	public Item male;
	public Item female;

	public static class Item implements Serializable {
		public Bazi bazi;
		public String zodiac;
		public String life;

		@Override public String toString() {
			return "Item{" +
					"bazi=" + bazi +
					", zodiac='" + zodiac + '\'' +
					", life='" + life + '\'' +
					'}';
		}
	}

	public static class Bazi implements Serializable {
		public String d;
		public String y;
		public String m;
		public String h;

		@Override public String toString() {
			return "Bazi{" +
					"d='" + d + '\'' +
					", y='" + y + '\'' +
					", m='" + m + '\'' +
					", h='" + h + '\'' +
					'}';
		}

		/**
		 * Joins the four parts in y, m, d, h order with single spaces; a null part appears as the
		 * text null.
		 */
		public String getString() {
			return y + " " + m + " " + d + " " + h;
		}
	}

	@Override public String toString() {
		return "ResultProfile{" +
				"female=" + female +
				", male=" + male +
				'}';
	}
}
