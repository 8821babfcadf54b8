/*
 * Holds process-wide settings for the connection code, plus enums that turn server values into
 * typed constants. The marketplace, tester flag and application fields are public non-final
 * statics, so a change made by any caller is seen by every later reader. IssueAvailability and
 * ProductKind each decode both text and integer codes, falling back to a default when nothing
 * matches.
 */
package com.ralvavan.dp.connection;

public class ConnectionGlobals
{
	/**
	 * The class only carries static values and nested enums, so it is never instantiated.
	 */
	private ConnectionGlobals(){};
	
    public final static String MARKET_TYPE_GOOGLE_PLAY = "2";
    
    public final static String MARKET_TYPE_AMAZON_APPSTORE = "4";
    
    protected static String DPCONNECTION_VERSION = "8";

	/**
	 * Defaults to the Google Play code "2".
	 */
	public static String MARKET_TYPE_ID = MARKET_TYPE_GOOGLE_PLAY;
    
    public static boolean MARKET_INN_APP_TESTER_MODE = false;
    
    public static String APPLICATION = null;
    

	public enum IssueAvailability 
	{
		Unknown(0),
		SoldOut(1),
		RemoveFromSale(2),
		ComingSoon(4),
		ReadyForSale(8),
		/**
		 * All is 21 (binary 10101), so it shares bits with ComingSoon and SoldOut and alone
		 * carries bit 16.
		 */
		All(21);
		
		private int _issueAvailability;
		private IssueAvailability(int issueAvailability)
		{
			_issueAvailability = issueAvailability;
		}
		
		public int getIssueAvailability()
		{
			return _issueAvailability;
		}
		
		/**
		 * Matches names case-insensitively, so "soldout" gives SoldOut; any other text gives
		 * Unknown, and a null argument throws NullPointerException.
		 */
		public static IssueAvailability getIssueAvailability(String availabilityID)
		{
			IssueAvailability issueAvailabilityEnum = IssueAvailability.Unknown;
			if(availabilityID.equalsIgnoreCase("SoldOut"))
			{
				issueAvailabilityEnum = IssueAvailability.SoldOut;
			}
			else if(availabilityID.equalsIgnoreCase("RemoveFromSale"))
			{
				issueAvailabilityEnum = IssueAvailability.RemoveFromSale;
			}
			else if(availabilityID.equalsIgnoreCase("ComingSoon"))
			{
				issueAvailabilityEnum = IssueAvailability.ComingSoon;
			}      
			else if(availabilityID.equalsIgnoreCase("ReadyForSale"))
			{
				issueAvailabilityEnum = IssueAvailability.ReadyForSale;
			}
			else if(availabilityID.equalsIgnoreCase("All"))
			{
				issueAvailabilityEnum = IssueAvailability.All;
			}
			return issueAvailabilityEnum;
		}
		
		/**
		 * Only 1, 2, 4, 8 and 21 map to a value; 0 and combinations such as 3 give Unknown.
		 */
		public static IssueAvailability getIssueAvailability(int availabilityID)
		{
			IssueAvailability issueAvailabilityEnum = IssueAvailability.Unknown;
			switch (availabilityID) 
			{
			case 1:
			{
				issueAvailabilityEnum = IssueAvailability.SoldOut;
				break;
			}
			case 2:
			{
				issueAvailabilityEnum = IssueAvailability.RemoveFromSale;
				break;
			}
			case 4:
			{
				issueAvailabilityEnum = IssueAvailability.ComingSoon;
				break;
			}
			case 8:
			{
				issueAvailabilityEnum = IssueAvailability.ReadyForSale;
				break;
			}
			case 21:
			{
				issueAvailabilityEnum = IssueAvailability.All;
			}
			}
			return issueAvailabilityEnum;
		}
		
		public String getFilterCode()
		{
			String filterCode = "";
			// Only All passes, since every other value is below 21 and lacks bit 16.
			if((_issueAvailability & IssueAvailability.All.getIssueAvailability()) == IssueAvailability.All.getIssueAvailability())
			{
				filterCode = "1111";
			}
			else
			{
			    // Digits run ReadyForSale, ComingSoon, RemoveFromSale, SoldOut: ComingSoon (4)
			    // gives "0100", ReadyForSale (8) gives "1000", Unknown (0) gives "0000".
			    int readyForSale = ((_issueAvailability & IssueAvailability.ReadyForSale.getIssueAvailability()) != 0) ? 1 : 0;
			    int comingSoon = ((_issueAvailability & IssueAvailability.ComingSoon.getIssueAvailability()) != 0) ? 1 : 0;
			    int removeFromSale = ((_issueAvailability & IssueAvailability.RemoveFromSale.getIssueAvailability()) != 0) ? 1 : 0;
			    int soldOut = ((_issueAvailability & IssueAvailability.SoldOut.getIssueAvailability()) != 0) ? 1 : 0;
				StringBuilder filter = new StringBuilder();
				filter.append(readyForSale);
				filter.append(comingSoon);
				filter.append(removeFromSale);
				filter.append(soldOut);
				filterCode = filter.toString();
			}
			return filterCode;
		}
	}
	
	public enum ProductKind
	{
		Issue(0), Subscription(1), Unknown(1000);
		
		private int _productKind;
		private ProductKind(int productKind)
		{
			_productKind = productKind;
		}
		
		public int getProductKind()
		{
			return _productKind;
		}
		
		/**
		 * Case-sensitive exact match; any other string, even empty, becomes Subscription, so this
		 * overload never returns Unknown.
		 */
		public static ProductKind getProductKind(String identifier)
		{
			ProductKind productKindEnum = ProductKind.Unknown;
			if(identifier.contentEquals("ISSUE_PRODUCT"))
			{
				productKindEnum = ProductKind.Issue;
			}
			else
			{
				productKindEnum = ProductKind.Subscription;
			}
			return productKindEnum;
		}
		
		/**
		 * Every other code gives Unknown, including Unknown's own value 1000.
		 */
		public static ProductKind getProductKind(int productKind)
		{
			ProductKind productKindEnum = ProductKind.Unknown;
			switch (productKind) 
			{
			case 0:
			{
				productKindEnum = ProductKind.Issue;
				break;
			}
			case 1:
			{
				productKindEnum = ProductKind.Subscription;
				break;
			}
			}
			return productKindEnum;
		}
	}
	
	public enum IssueImageType 
	{
		AFDPConnectionIssueImageThumb,
		AFDPConnectionIssueImageMiniThumb,
		AFDPConnectionIssueImagePreview,
		AFDPConnectionIssueImageSummary;
	}
	
	protected enum AFDPPortalType
	{
		AFDPPortalTypeUnknown, AFDPPortalTypeAVE, AFDPPortalTypeQuark;
	}
}
