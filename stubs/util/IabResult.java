// Stand-in for the in-app billing helper and the Play Store's billing service (billing, not
// rebuilt): the outcome of a billing operation.
package util;

public class IabResult {
    private final int mResponse;

    public IabResult(int response) {
        mResponse = response;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
