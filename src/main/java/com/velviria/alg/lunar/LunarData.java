package com.velviria.alg.lunar;

import com.velviria.common.ChineseConverter;

/**
 * Data source backed by Lunar's static tables. Each getter indexes the array directly, so an
 * out-of-range key throws ArrayIndexOutOfBoundsException. The array getters return the shared
 * arrays, so callers must not modify them. Month, animal, na yin and solar term names come in
 * traditional script while {@link #traditional} is set (the app sets it with its language).
 */
public class LunarData implements LunarDataSource{

	public static boolean traditional;

	public LunarData(){
	}

	/** A name of the library in the app's script. */
	public static String text(String s) {
		return traditional ? ChineseConverter.toTraditional(s) : s;
	}

	private static String[] text(String[] names) {
		if (!traditional) {
			return names;
		}
		String[] t = new String[names.length];
		for (int i = 0; i < names.length; i++) {
			t[i] = text(names[i]);
		}
		return t;
	}
	
	@Override
	public String getGan(int key) {
		return Lunar.DATA_GAN[key];
	}

	@Override
	public String[] getLeapMonthNames() {
		return text(Lunar.DATA_MOTH_LEAP);
	}

	@Override
	public String getZhi(int key) {
		return Lunar.DATA_ZHI[key];
	}

	@Override
	public String[] getLunarMonthNames() {
		return text(Lunar.DATA_MOTH_LUNAR);
	}

	@Override
	public String getDay(int key) {
		return Lunar.DATA_DAYS[key];
	}

	@Override
	public String getShi(int key) {
		return Lunar.DATA_SHI[key];
	}

	@Override
	public String getAnimal(int key) {
		return text(Lunar.DATA_ANIMALS[key]);
	}

	@Override
	public String getNayin(int key) {
		return text(Lunar.DATA_NAYIIN[key]);
	}

	@Override
	public String getRiGanWuxing(int key) {
		return Lunar.DATA_RIGANWUXING[key];
	}

	@Override
	public String getRiZhiWuxing(int key) {
		return Lunar.DATA_RIZHIWUXING[key];
	}

	@Override
	public String getJieqi(int key) {
		return text(Lunar.DATA_JIEQI[key]);
	}

}
