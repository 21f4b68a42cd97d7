package oms.mmc.app.almanac.module.lbs.bd;

/**
 * The location client the application registers under "alc_key_lbs_client": the Baidu client,
 * {@link MmcBDLocationClient}. The registry creates it with its no-argument constructor and gives it
 * the context.
 */
public class BdLocationClient extends MmcBDLocationClient {
}
