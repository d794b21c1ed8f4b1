// Stand-in for the Umeng app-exchange SDK's ExchangeConstants: the exchange wall is an ad service and
// is not rebuilt.
package com.exchange.Public;

public class ExchangeConstants {
	public static boolean ONLY_CHINESE = true;
}
