package ir.kpay.link.data

data class TwoFactorStatus(val enabled: Boolean)
