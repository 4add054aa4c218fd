/*
 * Holds the per-request context values (ticket, business-unit id and language) as strings that
 * stay null until set; SMOMRequestBean carries one of these.
 */
package com.dorlaria.request.smom;

/**
 *请求上下文
 *
 */
public class RequestContext {

    private String Ticket;

    public void setTicket(String ticket) {
        this.Ticket = ticket;
    }

    public void setInvOrgId(String invOrgId) {
        this.InvOrgId = invOrgId;
    }

    public String getTicket() {
        return Ticket;
    }

    public String getInvOrgId() {
        return InvOrgId;
    }

    private String InvOrgId;

    public void setLanguage(String language) {
        Language = language;
    }

    public String getLanguage() {
        return Language;
    }

    private String Language;
}
