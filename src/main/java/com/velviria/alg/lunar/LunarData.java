package com.velviria.alg.lunar;

/**
 * Data source backed by Lunar's static tables. Each getter indexes the array directly, so an
 * out-of-range key throws ArrayIndexOutOfBoundsException. The array getters return the shared
 * arrays, so callers must not modify them.
 */
public class LunarData implements LunarDataSource{

	public LunarData(){
	}
	
	@Override
	public String getGan(int key) {
		return Lunar.DATA_GAN[key];
	}

	@Override
	public String[] getLeapMonthNames() {
		return Lunar.DATA_MOTH_LEAP;
	}

	@Override
	public String getZhi(int key) {
		return Lunar.DATA_ZHI[key];
	}

	@Override
	public String[] getLunarMonthNames() {
		return Lunar.DATA_MOTH_LUNAR;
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
		return Lunar.DATA_ANIMALS[key];
	}

	@Override
	public String getNayin(int key) {
		return Lunar.DATA_NAYIIN[key];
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
		return Lunar.DATA_JIEQI[key];
	}

}
