/*
 * Stand-in for the referral service (it counts the installs made through a user's share link;
 * the service and its back end can't be had here). It holds the user's referral count, which is
 * none: nobody can install through the user's link here. A count request is answered at once.
 */
package referral;

public final class ReferralService {
    private static ReferralService instance;
    /** Installs made through this user's link. */
    private final int referralCount = 0;

    private ReferralService() {
    }

    public static synchronized ReferralService getInstance() {
        if (instance == null) {
            instance = new ReferralService();
        }
        return instance;
    }

    public void loadReferralCount(CountListener listener) {
        listener.onCount(referralCount);
    }

    public interface CountListener {
        void onCount(int referrals);
    }
}
