// Stand-in for Fragmentation's SupportActivity (me.yokeyword:fragmentation is not served here): the
// app only uses it as the AppCompat base of the screens that host SupportFragments.
package me.yokeyword.fragmentation;

import androidx.appcompat.app.AppCompatActivity;

public class SupportActivity extends AppCompatActivity {
}
