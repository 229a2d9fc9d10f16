/*
 * Whether two-factor is on, parsed from the server's "enabled" field.
 */
package ir.kpay.link.data

class TwoFactorStatus(val enabled: Boolean)
