package zty.sdk.model;

import zty.sdk.model.em.PayInfoEnum;

/** Stand-in for the publisher's login, payment and cloud-save SDK, which no registry serves. */
public class PayResultInfo {
    public PayInfoEnum.PayResult retCode;
}
