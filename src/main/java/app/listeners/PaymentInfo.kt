/*
 * Data class with the payment details that StatusTask's payment dialog displays.
 */
package app.listeners

data class PaymentInfo(
    val qrUrl: String,
    val bank: String,
    val acc: String,
    val name: String,
    val amt: Int,
    val cnt: String
)
