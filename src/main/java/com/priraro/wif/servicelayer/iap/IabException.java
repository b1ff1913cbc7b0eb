package com.priraro.wif.servicelayer.iap;

/**
 * Exception thrown when something went wrong with in-app billing. An IabException contains
 * an IabResult, which can be inspected to find out what the error was.
 */
public class IabException extends Exception{
    /**
     * The billing result behind the exception; its message also becomes the exception message.
     */
    final IabResult mResult;

    public IabException(IabResult result) {
        this(result, null);
    }
    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }
    public IabException(IabResult result, Exception cause) {
        // result must be non-null, since its message is read here.
        super(result.getMessage(), cause);
        mResult = result;
    }
    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /** Returns the IabResult (and as such an error code and an error message) */
    public IabResult getResult() { return mResult; }
}
