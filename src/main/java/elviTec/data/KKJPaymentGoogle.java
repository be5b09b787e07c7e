/*
 * Runs in-app billing for native game code through IabHelper, keyed by game-side product keys.
 * Products are registered with their store ID, price and consumable flag. setup then connects the
 * helper, can fetch SKU details, and queries the inventory. Purchase and restore requests block
 * the game UI through native startProcess, then start a purchase flow or an inventory query. Three
 * listeners consume consumables, collect bought keys in buyedProductKeyList and finally re-enable
 * the UI, which hands each key to native applyProduct. countConsumeProduct holds back the final
 * report until every pending consume has finished.
 */
package elviTec.data;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.kakarod.bighunter.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import elviTec.utils.KKJAlertCallback;
import elviTec.utils.KKJSystemUtils;

import org.cocos2dx.cpp.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

import util.IabHelper;
import util.IabResult;
import util.Inventory;
import util.Purchase;

public class KKJPaymentGoogle
{
	/**
	 * Volatile so the double-checked locking in getInstance sees a fully built object.
	 */
	private static volatile KKJPaymentGoogle instance;

	/**
	 * Request code passed to launchPurchaseFlow; the activity result it produces comes back
	 * through onActivityResult.
	 */
	final int RC_REQUEST = 12001;
	/**
	 * Passed to the IabHelper constructor, so it must be set with setLicenseKey before setup runs.
	 */
	public String licenseKey;
	/**
	 * Sent as developer payload when launching a purchase and compared against by
	 * verifyDeveloperPayload.
	 */
	public String payKey;
	public boolean isRestoreMode;
	public boolean isPurchaseMode;
	public boolean isDisableUserUI;
	public boolean isUpdateSkuDetail;
	/**
	 * Number of consumeAsync calls still pending; each consume increments it and onConsumeFinished
	 * decrements it, and the follow-up report runs only when it returns to zero.
	 */
	public int countConsumeProduct;

	public IabHelper mHelper;

	// product ID -> product key
	public Map<String, String> productKeyMp = new HashMap<String, String>();

	// product key -> product ID
	public Map<String, String> productIDMp = new HashMap<String, String>();

	// product key -> price
	public Map<String, String> productPriceMp = new HashMap<String, String>();

	// product key -> SKU details JSON
	public Map<String, JSONObject> productInfoMap = new HashMap<String, JSONObject>();

	// product key -> consumable flag
	public Map<String, Boolean> productConsumeMap = new HashMap<String, Boolean>();

	// keys of products bought in the current flow, and of non-consumables already owned
	public ArrayList<String> buyedProductKeyList = new ArrayList<String>();
	public ArrayList<String> alreadyOwnedProductKeyList = new ArrayList<String>();

	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
	{
		public void onQueryInventoryFinished(IabResult result, Inventory inventory)
		{
			// On failure the message depends on mode: restore reports a restore failure, a blocked
			// UI reports a connection failure, and a silent startup query shows nothing.
			if ((mHelper == null) || result.isFailure())
			{
				Log.d("#####[KKJPaymentGoogle]", "Failed to query inventory !!!");

				if (isRestoreMode)
				{
					isRestoreMode = false;
					enableUserUIWithAlert("", AppActivity.instance.getString(R.string.iap_restoration_failed));
				}
				else if (isDisableUserUI)
				{
					enableUserUIWithAlert("", AppActivity.instance.getString(R.string.iap_cannot_connect));
				}
			}
			else
			{
				Log.d("#####[KKJPaymentGoogle]", "Query inventory was successful ~~~");

				// For each registered key owned in the store: consumables are consumed, and their
				// keys are collected later in onConsumeFinished. A non-consumable with a matching
				// payload is recorded as owned in normal mode, or collected for reporting in
				// restore mode.
				for (String key : productIDMp.keySet())
				{
					String product = productIDMp.get(key);
					Purchase pur = inventory.getPurchase(product);
					if (pur != null)
					{
						// Unboxing is safe here because addProductWithKey always writes
						// productIDMp and productConsumeMap together for the same key.
						if (productConsumeMap.get(key))
						{
							countConsumeProduct++;
							mHelper.consumeAsync(pur, mConsumeFinishedListener);
						}
						else
						{
							if (isRestoreMode == false && productConsumeMap.get(key) == false && verifyDeveloperPayload(pur))
							{
								if (!alreadyOwnedProductKeyList.contains(key))
								{
									alreadyOwnedProductKeyList.add(key);
								}
							}
							else if (isRestoreMode && productConsumeMap.get(key) == false && verifyDeveloperPayload(pur))
							{
								buyedProductKeyList.add(key);
							}
						}
					}
				}

				// With consumes pending, the restore report is deferred to onConsumeFinished; with
				// none, it is shown now.
				if (isRestoreMode && countConsumeProduct == 0)
				{
					verifyRestored();
				}
			}
		}
	};

	/**
	 * True only when the purchase payload equals payKey, so purchases made with another payload
	 * are ignored.
	 */
	boolean verifyDeveloperPayload(Purchase purchase)
	{
		String payload = purchase.getDeveloperPayload();
		if (payload.equals(payKey))
		{
			return true;
		}
		else
		{
			Log.d("#####[KKJPaymentGoogle]", "verifyDeveloperPayload Error !!!");
			return false;
		}
	}

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
	{
		public void onIabPurchaseFinished(IabResult result, Purchase purchase)
		{
			if ((mHelper == null) || result.isFailure() || !verifyDeveloperPayload(purchase))
			{
				Log.d("#####[KKJPaymentGoogle]", "Purchase Fail !!!");

				// A successful result here means the payload check failed (or the helper is gone),
				// which is reported as a failure rather than a cancel.
				if (result.isFailure())
				{
					enableUserUIWithAlert("", AppActivity.instance.getString(R.string.iap_purchase_canceled));
				}
				else
				{
					enableUserUIWithAlert("", AppActivity.instance.getString(R.string.iap_purchase_failed));
				}
			}
			else
			{
				Log.d("#####[KKJPaymentGoogle]", "Purchase Success ~~~");

				String product = purchase.getSku();
				String key = productKeyMp.get(product);

				// A consumable is delivered only after consumption succeeds; a non-consumable is
				// marked owned and reported at once.
				if (productConsumeMap.get(key))
				{
					countConsumeProduct++;
					mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				}
				else
				{
					if (!alreadyOwnedProductKeyList.contains(key))
					{
						alreadyOwnedProductKeyList.add(key);
					}

					buyedProductKeyList.add(key);
					verifyPurchased();
				}
			}
		}
	};

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
	{
		public void onConsumeFinished(Purchase purchase, IabResult result)
		{
			// Decremented before the success check so failed consumes still release the wait; the
			// guard keeps it from going negative.
			if (countConsumeProduct > 0) countConsumeProduct--;

			if ((mHelper == null) || !result.isSuccess())
			{
				Log.d("#####[KKJPaymentGoogle]", "Consume Fail !!!");
			}
			else
			{
				Log.d("#####[KKJPaymentGoogle]", "Consume Success ~~~");
				if (verifyDeveloperPayload(purchase))
				{
					String product = purchase.getSku();
					String key = productKeyMp.get(product);
					buyedProductKeyList.add(key);
				}
			}

			// Example: a restore finds two consumables, so count is 2; the first completion leaves
			// 1 and does nothing, and the second reaches 0 and calls verifyRestored. Outside both
			// modes, leftover consumables found at startup are applied through enableUserUI.
			if (countConsumeProduct == 0)
			{
				if (isRestoreMode)
				{
					verifyRestored();
				}
				else if (isPurchaseMode)
				{
					verifyPurchased();
				}
				else if (isDisableUserUI || buyedProductKeyList.size() > 0)
				{
					enableUserUI();
				}
			}
		}
	};

	/**
	 * Builds the success message from the SKU "description" of each collected key, one per line,
	 * and skips keys without fetched details. The alert's OK calls enableUserUI, which applies and
	 * clears the keys.
	 */
	void verifyPurchased()
	{
		isPurchaseMode = false;

		if (buyedProductKeyList.size() == 0)
		{
			enableUserUIWithAlert("", AppActivity.instance.getString(R.string.iap_purchase_failed));
		}
		else
		{
			String message = "";

			for (int i = 0; i < buyedProductKeyList.size(); i++)
			{
				String key = buyedProductKeyList.get(i);

				if (productInfoMap.containsKey(key))
				{
					try
					{
						String addStr = productInfoMap.get(key).getString("description");
						if (i > 0) message += "\n";
						message += addStr;
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			} //for

			enableUserUIWithAlert(AppActivity.instance.getString(R.string.iap_purchase_completed), message);
		}
	}

	/**
	 * Same as verifyPurchased, but lists SKU "title" values and reports no records when nothing
	 * was collected.
	 */
	void verifyRestored()
	{
		isRestoreMode = false;

		if (buyedProductKeyList.size() == 0)
		{
			enableUserUIWithAlert("", AppActivity.instance.getString(R.string.iap_noRecord_purchase));
		}
		else
		{
			String message = "";
			for (int i = 0; i < buyedProductKeyList.size(); i++)
			{
				String key = buyedProductKeyList.get(i);
				if (productInfoMap.containsKey(key))
				{
					try
					{
						String addStr = productInfoMap.get(key).getString("title");
						if (i > 0) message += "\n";
						message += addStr;
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			} //for
			enableUserUIWithAlert(AppActivity.instance.getString(R.string.iap_purchases_restored), message);
		}
	}

	/**
	 * If setup fails, nothing is queried and mHelper stays non-null, so later purchases go to the
	 * helper rather than the cannot-connect alert.
	 */
	public void setup()
	{
		mHelper = new IabHelper(AppActivity.instance, licenseKey);

		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
		{
			public void onIabSetupFinished(IabResult result)
			{
				if (result.isSuccess() && mHelper != null)
				{
					if (isUpdateSkuDetail)
					{
						isUpdateSkuDetail = false;
						updateSkuDetail();
					}

					// Runs at every successful setup, so owned non-consumables are recorded and
					// unconsumed consumables are consumed before any user action.
					mHelper.queryInventoryAsync(mGotInventoryListener);
				}
			}
		});
	}

	/**
	 * Must be forwarded from the activity, otherwise mPurchaseFinishedListener never fires and the
	 * UI stays disabled.
	 */
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		if (mHelper != null) mHelper.handleActivityResult(requestCode, resultCode, data);
	}

	public void startPurchase(final String aKey)
	{
		if (mHelper == null)
		{
			getInstance().enableUserUIWithAlert("", AppActivity.instance.getString(R.string.iap_cannot_connect));
		}
		else
		{
			disableUserUI();

			// For an owned non-consumable the user is asked instead of the store; confirming
			// re-delivers the key through verifyPurchased without a new charge.
			if (alreadyOwnedProductKeyList.contains(aKey))
			{
				Log.d("#####[KKJPaymentGoogle]", "Already Purchased !!!");

				KKJSystemUtils.showAlert("", AppActivity.instance.getString(R.string.iap_already_purchased), AppActivity.instance.getString(R.string.btn_no), AppActivity.instance.getString(R.string.btn_yes), "", new KKJAlertCallback()
				{
					@Override
					public void callback(int aIndex)
					{
						if (aIndex == KKJSystemUtils.SHOW_ALERT_BTTON_ACCESS)
						{
							buyedProductKeyList.add(aKey);
							verifyPurchased();
						}
						else
						{
							enableUserUI();
						}
					}
				});
			}
			else
			{
				AppActivity.instance.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// Set before launching so a consumable's completion in onConsumeFinished
						// routes to verifyPurchased.
						isPurchaseMode = true;
						mHelper.launchPurchaseFlow(AppActivity.instance, productIDMp.get(aKey), RC_REQUEST, mPurchaseFinishedListener, payKey);
					}
				});
			}
		}
	}

	public void startRestore()
	{
		if (mHelper == null)
		{
			getInstance().enableUserUIWithAlert("", AppActivity.instance.getString(R.string.iap_cannot_connect));
		}
		else
		{
			disableUserUI();

			AppActivity.instance.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// Set on the UI thread just before the query, so the inventory listener takes
					// the restore branch.
					isRestoreMode = true;
					mHelper.queryInventoryAsync(mGotInventoryListener);
				}
			});
		}
	}

	/**
	 * Makes a blocking getSkuDetails call (API version 3, type "inapp") for every registered
	 * product ID. Each returned JSON object replaces that key's price with the store's price
	 * string and is kept in productInfoMap for the alert messages. It does nothing if the service
	 * is not yet bound.
	 */
	public void updateSkuDetail()
	{
		if (mHelper != null && mHelper.mService != null)
		{
			ArrayList<String> skuList = new ArrayList<String>();
			for (String product : productKeyMp.keySet())
			{
				skuList.add(product);
			}

			Bundle querySkus = new Bundle();
			querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

			Bundle skuDetails;
			try
			{
				skuDetails = mHelper.mService.getSkuDetails(3, AppActivity.instance.getPackageName(), "inapp", querySkus);
			}
			catch (RemoteException e)
			{
				e.printStackTrace();

				Log.d("#####[KKJPaymentGoogle]", "getSkuDetails Fail !!!");
				return;
			}

			int response = skuDetails.getInt("RESPONSE_CODE");
			if (response == IabHelper.BILLING_RESPONSE_RESULT_OK)
			{
				ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
				Log.d("#####[KKJPaymentGoogle]", "getSkuDetails total :" + responseList.size());

				if (responseList.size() != 0)
				{
					Iterator<String> it = responseList.iterator();
					while (it.hasNext())
					{
						String thisResponse = it.next();

						try
						{
							JSONObject object = new JSONObject(thisResponse);
							String sku = object.getString("productId");
							object.getString("title");
							String price = object.getString("price");

							// The returned productId is mapped back to the game key through
							// productKeyMp.
							String key = productKeyMp.get(sku);
							productPriceMp.put(key, price);
							productInfoMap.put(key, object);
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	public void disableUserUI()
	{
		// Idempotent, so startProcess runs once per blocked period even if purchase and restore
		// overlap.
		if (!isDisableUserUI)
		{
			isDisableUserUI = true;
			Log.d("#####[KKJPaymentGoogle]", "Disable User UI :");

			startProcess();
		}
	}

	public void enableUserUI()
	{
		if (isDisableUserUI)
		{
			// On the UI thread, each collected key goes to applyProduct; stopProcess is called
			// only when nothing was bought. The list is then cleared so keys are not applied
			// twice.
			AppActivity.instance.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					isDisableUserUI = false;
					Log.d("#####[KKJPaymentGoogle]", "Enable User UI :");

					if (buyedProductKeyList.size() > 0)
					{
						for (int i = 0; i < buyedProductKeyList.size(); i++)
						{
							String key = buyedProductKeyList.get(i);
							applyProduct(key);
						}
					}
					else
					{
						stopProcess();
					}

					buyedProductKeyList.clear();
				}
			});
		}
	}

	public void enableUserUIWithAlert(String aTitle, String aMessage)
	{
		Log.d("#####[KKJPaymentGoogle]", "enableUserUIWithAlert");

		// Any button in the alert re-enables the UI, so every terminal path ends in enableUserUI.
		KKJSystemUtils.showAlert(aTitle, aMessage, "", AppActivity.instance.getString(R.string.btn_ok), "", new KKJAlertCallback()
		{
			@Override
			public void callback(int aIndex)
			{
				enableUserUI();
			}
		});
	}

	public KKJPaymentGoogle()
	{
		// Dummy Constructor
	}

	public static KKJPaymentGoogle getInstance()
	{
		if (instance == null)
		{
			synchronized (KKJPaymentGoogle.class)
			{
				if (instance == null)
				{
					instance = new KKJPaymentGoogle();
				}
			}
		}
		return instance;
	}

	/**
	 * Disposes the helper and empties the maps before dropping the singleton; the next getInstance
	 * call builds a fresh object with empty lists.
	 */
	public static void clearInstance()
	{
		if (instance != null)
		{
			if (getInstance().mHelper != null)
			{
				getInstance().mHelper.dispose();
				getInstance().mHelper = null;
			}

			getInstance().productKeyMp.clear();
			getInstance().productIDMp.clear();
			getInstance().productPriceMp.clear();
			getInstance().productInfoMap.clear();
			getInstance().productConsumeMap.clear();
			getInstance().buyedProductKeyList.clear();

			instance = null;
		}
	}

	/**
	 * Returns the price given to addProductWithKey until updateSkuDetail replaces it with the
	 * store's string; unknown keys give null.
	 */
	public static String getPriceWithKey(String aKey)
	{
		return getInstance().productPriceMp.get(aKey);
	}

	/**
	 * Registering the same product ID or key again overwrites the earlier mapping in each map.
	 */
	public static void addProductWithKey(final String aKey, final String aProductID, final String aPrice, final boolean aIsComsumable)
	{
		getInstance().productKeyMp.put(aProductID, aKey);
		getInstance().productIDMp.put(aKey, aProductID);
		getInstance().productPriceMp.put(aKey, aPrice);
		getInstance().productConsumeMap.put(aKey, aIsComsumable);
	}

	public static void buyProductWithKey(String aKey)
	{
		getInstance().startPurchase(aKey);
	}

	/**
	 * Without a helper, the SKU fetch is deferred through isUpdateSkuDetail to the setup callback,
	 * which runs it once the connection succeeds.
	 */
	public static void requestProductsInfo()
	{
		if (getInstance().mHelper == null)
		{
			getInstance().isUpdateSkuDetail = true;
			getInstance().setup();
		}
		else
		{
			getInstance().updateSkuDetail();
		}
	}

	public static void restoreProducts()
	{
		getInstance().startRestore();
	}

	public static void setLicenseKey(String aKey)
	{
		getInstance().licenseKey = aKey;
	}

	public static void setPayKey(String aKey)
	{
		getInstance().payKey = aKey;
	}

	native public static void startProcess();

	native public static void stopProcess();

	native public static void applyProduct(String aKey);
}
