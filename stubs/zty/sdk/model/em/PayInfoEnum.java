package zty.sdk.model.em;

/** Stand-in for the publisher's login, payment and cloud-save SDK, which no registry serves. */
public class PayInfoEnum {
    public enum PayResult { PAY_SUCC, PAY_FAIL }
}
