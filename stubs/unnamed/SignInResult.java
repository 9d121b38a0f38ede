// Stand-in for Play services base SignInResult: SignInResponse (status + resolved account).
package unnamed;

public class SignInResult {
    public ConnectResult status;
    public SignInData data;
}
