package standin.billing;

/**
 * Stand-in for the Alipay billing service that the level purchase (CREATE_ORDER) would hand
 * its order to. No payment service is reachable here: every order is answered as unpaid, so
 * nothing is ever granted.
 */
public class BillingStandIn {

	/**
	 * @return true when the order was paid; always false here
	 */
	public static boolean pay(Object order) {
		return false;
	}
}
