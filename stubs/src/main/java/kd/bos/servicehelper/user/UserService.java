// Stand-in of the host platform: the user service a filter builder names users through.
package kd.bos.servicehelper.user;

public class UserService {
}
