package com.syvetia.icompx.dicom.comm.scup;

import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.UID;
import com.garberex.dicom.UIDEntry;
import com.garberex.dicom.network.Acknowledge;
import com.garberex.dicom.network.Reject;
import com.garberex.dicom.network.Request;
import com.garberex.dicom.network.Response;
import com.syvetia.icomp.core.util.Logger;
import com.syvetia.icompx.dicom.comm.handlers.SOPHandler;

import java.util.Collection;
import java.util.Map;

/**
 * Accepts the associations called by the title, from the accepted hosts; in them, the
 * presentation contexts whose abstract syntax has a SOP handler and whose transfer syntaxes
 * include the one of the connection.
 * 
 */
public class DefaultConnectionPolicy implements ConnectionPolicy {
	
	protected static final Logger LOGGER = Logger.getLogger();
	
	private String mCalledTitle;
	private Collection<String> mAcceptedHosts;
	private Map<Integer, SOPHandler> mSopHandlers;
	
	/**
	 * Creates a new <code>DefaultConnectionPolicy</code> instance.
	 * 
	 * @param pCalledTitle The AE title to answer.
	 * @param pAcceptedHosts The names of the hosts to accept, null for all.
	 * @param pSopHandlers The handlers by SOP class UID constant.
	 */
	public DefaultConnectionPolicy(String pCalledTitle, Collection<String> pAcceptedHosts, Map<Integer, SOPHandler> pSopHandlers) {
		mCalledTitle = pCalledTitle;
		mAcceptedHosts = pAcceptedHosts;
		mSopHandlers = pSopHandlers;
	} //end of DefaultConnectionPolicy()
	
	/**
	 * @see ConnectionPolicy#getCalledTitle()
	 */
	public String getCalledTitle() {
		return mCalledTitle;
	} //end of getCalledTitle()
	
	/**
	 * @see ConnectionPolicy#getResponseOfAssociateRequest(Request, String)
	 */
	public Response getResponseOfAssociateRequest(Request pRequest, String pRemoteHostName) throws IllegalValueException {
		// Reject results: 1 permanent; source 1 service user; reasons 7 called title, 1 none given
		if (!mCalledTitle.equals(pRequest.getCalledTitle())) {
			LOGGER.warn("Association rejected: called title %s is not %s.", pRequest.getCalledTitle(), mCalledTitle);
			return new Reject(1, 1, 7);
		}
		if (mAcceptedHosts != null && !mAcceptedHosts.contains(pRemoteHostName)) {
			LOGGER.warn("Association rejected: host %s is not accepted.", pRemoteHostName);
			return new Reject(1, 1, 1);
		}
		
		Acknowledge ack = new Acknowledge();
		ack.setCalledTitle(pRequest.getCalledTitle());
		ack.setCallingTitle(pRequest.getCallingTitle());
		UIDEntry transferSyntax = UID.getUIDEntry(Connection.getTransferSyntax());
		for (int i = 0; i < pRequest.getPresentationContexts(); i++) {
			// Results: 0 acceptance, 3 abstract syntax not supported, 4 transfer syntaxes not supported
			int result = mSopHandlers.containsKey(pRequest.getAbstractSyntax(i).getConstant()) ? 4 : 3;
			for (int j = 0; result == 4 && j < pRequest.getTransferSyntaxes(i); j++) {
				if (pRequest.getTransferSyntax(i, j).getConstant() == transferSyntax.getConstant()) {
					result = 0;
				}
			}
			ack.addPresentationContext(pRequest.getID(i), result, transferSyntax);
		}
		return ack;
	} //end of getResponseOfAssociateRequest()
	
} //end of class DefaultConnectionPolicy
