/*
 * The four stages an ad moves through, from idle to closed.
 */
package ads.control

enum class AdState {
    IDLE,
    LOADING,
    READY,
    CLOSED
}
