package net.rim.pushsdk.acknowledgement.web;

import net.rim.pushsdk.acknowledgement.AcknowledgementBeanLocator;
import net.rim.pushsdk.pap.PapService;
import net.rim.pushsdk.pap.web.BasicNotificationServlet;

/**
 * Extends the BasicNotificationServlet class to handle PAP delivery notifications, using the
 * acknowledgement module's PAP service.
 */
public class NotificationServlet extends BasicNotificationServlet
{
	/**
	 * Fixed so serialized instances stay compatible while this class changes.
	 */
	private static final long serialVersionUID = -8668643062243533465L;

	/**
	 * Returns the acknowledgement PAP service obtained from the AcknowledgementBeanLocator.
	 * 
	 * @see net.rim.pushsdk.pap.PapService
	 */
	@Override
	protected PapService getPapService()
	{
		// The locator is asked on every call, so this servlet keeps no service reference of its
		// own.
		return AcknowledgementBeanLocator.getAcknowledgementPapService();
	}
}
