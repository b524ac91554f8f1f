package kd.mpscmm.msplan.example;

public class Example {
    public static void main(String[] args) {
        System.out.println("nothing to run yet");
    }
}
