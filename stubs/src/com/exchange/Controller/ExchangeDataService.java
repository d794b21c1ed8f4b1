// Stand-in for the Umeng app-exchange SDK's ExchangeDataService: the exchange wall is an ad service
// and is not rebuilt.
package com.exchange.Controller;

public class ExchangeDataService {
	public int autofill;
}
